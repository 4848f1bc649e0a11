/*
 * Bottom-sheet dialog that shares a space to WeChat, WeChat Moments, QQ, Qzone or Weibo, copies
 * its link to the clipboard, or opens an older share dialog. When its view is ready it creates a
 * view model, reads the space details from its arguments, then starts two asynchronous loads: the
 * share link and the cover bitmap. Both results land in fields that the click handlers read later,
 * so a tap before they arrive sees an empty link or a null cover. Every handler except the picture
 * one then asks the view model for an award, passing a per-channel type code.
 */
package app.share.card

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseActivity2
import app.ui.base.BaseBottomDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.pelroza.space.R
import com.umeng.socialize.bean.SHARE_MEDIA
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.Owner
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.share.ShareUtil
import kotlinx.android.synthetic.main.dialog_share_card_live.*

class ShareCardDialog : BaseBottomDialog() {
    // Scoped to this dialog by initViewModel and null until then; every use goes through ?., so a
    // call made while it is null does nothing.
    private var viewModel: SilentZoneViewModel? = null
    private var owner: Owner = Owner()
    private var userNickname: String = ""
    private var spaceTitle: String = ""
    private var spaceIntro: String = ""
    private var spaceSubtitle: String = ""
    private var sourceType = 0
    private var entryId: Long = 0
    private var spaceId: Long = 0
    private var invitationCode: String = ""
    // Empty until the share-URL request succeeds. Some handlers write a fallback URL here, and a
    // later successful result still overwrites it.
    private var shareLink: String = ""
    private var imageUrl: String = ""

    // Stays null until Glide delivers the thumbnail, so a WeChat, Moments, QQ or Qzone share made
    // earlier passes a null image.
    private var cover: Bitmap? = null
    private var shareText: String = ""
    override fun getLayoutId(): Int {
        return R.layout.dialog_share_card_live
    }

    // Lets the bottom sheet take the height of its layout instead of a fixed height.
    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // initViewModel must run first. readArguments observes and calls the view model through ?.,
    // and if it were still null no share link would ever be fetched.
    override fun onViewReady(savedInstanceState: Bundle?) {
        initViewModel()
        readArguments()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        ll_pic.setOnClickListener(::onPicClick)
        ll_wx.setOnSingleClickListener(::onWeChatClick)
        ll_copy.setOnSingleClickListener(::onCopyClick)
        ll_qq.setOnSingleClickListener(::onQqClick)
        ll_qq_zone.setOnSingleClickListener(::onQzoneClick)
        ll_mom.setOnSingleClickListener(::onCircleClick)
        // Weibo falls back to the site root rather than the mobile path that WeChat uses. It
        // requests its award only from the share callback.
        ll_wb_share.setOnSingleClickListener {
            if(shareLink.isEmpty()){
                shareLink = "http://space.example/"
            }
            // The viewer's own space gets the first-person invitation; anyone else's space gets
            // the text that names spaceTitle.
            val text = if (AccountManager.currentUserInfo.userId == owner.userId) {
                "邀请你来我的空间逛逛，快点击看看我都记录了些什么吧~：$shareLink （@示例官方APP）"
            } else {
                "我发现了一个宝藏空间「$spaceTitle」，快点击链接看看：$shareLink （@示例官方APP）"
            }
            ShareUtil.shareWbTextAndImage(requireActivity() as BaseActivity2, text, imageUrl) {
                // 宝藏空间分享微博
                viewModel?.requestSzoneAwardWithType(3, spaceId)
            }
        }
    }

    private fun onPicClick(v: View) {
        //打开原有的分享
        showOldShareDialog()
    }

    private fun onWeChatClick(v: View) {
        //分享微信好友
        if(shareLink.isEmpty()){
            shareLink = "http://space.example/m/"
        }
        ShareUtil.shareWebToWx( requireActivity() as BaseActivity2,
            shareLink, spaceTitle, owner.nickname ?: "", cover)
        // The award is requested right after the share starts, without waiting for its outcome;
        // Moments, Qzone and QQ do the same.
        viewModel?.requestSzoneAwardWithType(1, spaceId)
    }

    private fun onCircleClick(v: View) {
        //分享朋友圈
        if(shareLink.isEmpty()){
            shareLink = "http://space.example/m/"
        }
        ShareUtil.shareWebToWxCircle(requireActivity() as BaseActivity2, shareLink, spaceTitle, owner.nickname ?: "", cover) {}
        viewModel?.requestSzoneAwardWithType(2, spaceId)
    }

    private fun onQzoneClick(v: View) {
        //分享 qq空间
        shareText = "${owner.nickname}邀请你来踩一踩TA的空间“${spaceTitle}”，点击进入 >>(@示例官方APP)\n\n${shareLink}"
        ShareUtil.shareImageToQQ(requireActivity() as BaseActivity2, shareText, cover, SHARE_MEDIA.QZONE) {}

        viewModel?.requestSzoneAwardWithType(4, spaceId)
    }

    private fun onQqClick(v: View) {
        //分享 qq
        shareText = "${owner.nickname}邀请你来踩一踩TA的空间“${spaceTitle}”，点击进入 >>(@示例官方APP)\n\n ${shareLink}"
        ShareUtil.shareImageToQQ(requireActivity() as BaseActivity2, shareText, cover, SHARE_MEDIA.QQ) {}

        viewModel?.requestSzoneAwardWithType(7, spaceId)
    }

    private fun onCopyClick(v: View) {
        //复制链接
        var text = "${owner.nickname}邀请你来TA的空间逛逛,快点击看看Ta都记录了些什么吧~ $shareLink"
        text = if (AccountManager.currentUserInfo.userId == owner.userId) {
            "邀请你来我的空间逛逛,快点击看看我都记录了些什么吧~ $shareLink"
        } else {
            // Another user's space gets one of the random texts from buildShareText.
            buildShareText(spaceTitle, shareLink)
        }
        CommonUtil.copyToClipboard(requireActivity() as BaseActivity2, text)
        showToast(R.string.link_has_been_copied)
        // Reported through the screen's view model: the dialog's own is cleared by the dismiss below, cancelling the report.
        ViewModelProvider(requireActivity()).get(SilentZoneViewModel::class.java).requestSzoneAwardWithType(6, spaceId)
        this@ShareCardDialog.dismiss()
    }

    // Picks one of several share texts at random.
    fun buildShareText(spaceTitle: String, spaceLink: String): String {
        // Draws a number from 1 to 9 inclusive. Only templates 1 and 4 include the title, so a
        // draw of 5 gives a fixed line plus the link whatever the space is called.
        val templateId = (1..9).random()

        return when (templateId) {
            1 -> "我发现了一个宝藏空间「${spaceTitle}」，快点击链接看看:$spaceLink \uFF08@示例官方APP）"
            2 -> "哇！这个宝藏空间好有意思啊，快来围观：$spaceLink"
            3 -> "哇！我不允许你还不知道这个宝藏空间，快看快看：$spaceLink"
            4 -> "这个空间「${spaceTitle}」好有意思啊，不点就错过了：$spaceLink"
            5 -> "快看这个空间，太好玩了：$spaceLink"
            6 -> "点这个点这个，进来一起玩：$spaceLink"
            7 -> "我猜你肯定喜欢这个，快看快看：$spaceLink"
            8 -> "专门给你转的，是你的菜吧：$spaceLink"
            9 -> "太有才了吧，这是什么宝藏空间，快来看看：$spaceLink"
            else -> {
                "我发现了一个宝藏空间「$spaceTitle」，快点击链接看看：:$spaceLink \uFF08@示例官方APP）"
            }
        }

    }

    private fun readArguments() {
        // Bundle.getLong returns 0 for a missing key, so -1 appears only when the dialog has no
        // arguments bundle at all.
        spaceId = arguments?.getLong(IntentKeys.roomId) ?: -1
        userNickname = AccountManager.currentUserInfo.nickname ?: ""
        spaceTitle = arguments?.getString(IntentKeys.shareTitle) ?: ""
        owner = arguments?.getParcelable(IntentKeys.roomOwner) ?: Owner()
        spaceIntro = arguments?.getString(IntentKeys.shareComment) ?: ""
        spaceSubtitle = arguments?.getString(IntentKeys.shareTitle) ?: ""
        sourceType = arguments?.getInt(IntentKeys.roomStatus) ?: 0
        // The entry id is read from the beginTime key, with 0 as the default.
        entryId = arguments?.getLong(IntentKeys.beginTime, 0L) ?: 0
        imageUrl = arguments?.getString(IntentKeys.shareThumb)?:""

        // Observed with the dialog as lifecycle owner, so updates stop once it is destroyed. A
        // failed or null result leaves shareLink as it was, and a null url stores an empty string.
        viewModel?.shareUrl?.observe(this) {
            if (it.isSuccess && it.result != null) {
                val shareUrl = it.result

                this.shareLink = shareUrl?.url?:""
                this.invitationCode = shareUrl?.invitationCode?:""
            }
        }
        viewModel?.requestShareUrl(spaceId)
        // Loads the same thumbnail URL as imageUrl, decoded as a bitmap and tied to this
        // fragment's lifecycle. The target only stores the result in cover.
        Glide.with(this)
            .asBitmap()
            .load(arguments?.getString(IntentKeys.shareThumb))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    cover = resource
                }
            })



    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)
    }


    private fun showOldShareDialog() {
        // The older dialog gets the same arguments bundle and is shown synchronously with showNow
        // before this dialog dismisses itself.
        ShareDialogFragment().apply {
            arguments = this@ShareCardDialog.arguments
        }.showNow(requireActivity().supportFragmentManager, "shareOld")
        this.dismiss()
    }
}
