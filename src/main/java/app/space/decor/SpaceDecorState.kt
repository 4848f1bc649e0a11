/*
 * Holds the editing state for decorating a space. It has nullable slots for chosen shop decoration
 * items, basic text and style fields, and fields seeded once, when the view model is created, from
 * the current account's space data and user info. Preview code reads values through the getters at
 * the end, which return the fields as they stand at call time, so later writes show up in the
 * preview.
 */
package app.space.decor

import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.ClickEffectSettingBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.Widget
import com.valtemex.melody.api.restapi.model.shop.ShopDecoItem

class SpaceDecorState : MelodyBaseViewModel() {

    // 装饰选择相关状态
    var avatarDeco: ShopDecoItem? = null  // 头像装饰
    var bubbleDeco: ShopDecoItem? = null
    var cardDeco: ShopDecoItem? = null
    var backgroundDeco: ShopDecoItem? = null
    var badgeDeco: ShopDecoItem? = null
    var frameDeco: ShopDecoItem? = null
    var headerDeco: ShopDecoItem? = null
    var footerDeco: ShopDecoItem? = null
    var titleDeco: ShopDecoItem? = null
    var sidebarDeco: ShopDecoItem? = null
    var ornamentDeco: ShopDecoItem? = null
    var cornerDeco: ShopDecoItem? = null
    var ribbonDeco: ShopDecoItem? = null
    var borderDeco: ShopDecoItem? = null
    var stickerDeco: ShopDecoItem? = null
    var pendantDeco: ShopDecoItem? = null


    // 空间基本信息
    var spaceName: String? = null
    var spaceSlogan: String? = null
    var bgPicUrl: String? = null

    var footerText: String? = null

    //风格
    var styleId: Int? = null

    var colorValue: Int? = null

    // 其他设置
    var customText: String? = null
    var shareUrl: String? = null
    var effectDeco: ShopDecoItem? = null  // 效果设置
    var petDeco: ShopDecoItem? = null

    // 以下字段从当前空间数据初始化
    var spaceTitle: String = AccountManager.getCurrentSpaceData()?.title ?: ""
    var spaceDescription: String =
        AccountManager.getCurrentSpaceData()?.description ?: ""

    var bgImageUrl: String? =
        AccountManager.getCurrentSpaceData()?.bgPic ?: ""

    /**
     * Falls back to -0x10000 when there is no space data or no main color; mainColor below reads
     * the same source, but the two are separate vars, so setting one leaves the other unchanged.
     */
    var mainColorValue: Int? =
        AccountManager.getCurrentSpaceData()?.getMainColor() ?: -0x10000

    var avatarFrameUrl: String? =
        AccountManager.getCurrentUserInfo().avatarFrame?.image ?: ""

    var fontUrl: String? =
        AccountManager.getCurrentSpaceData()?.setting?.fontUrl ?: ""

    /**
     * This field and the setting fields through widget have no fallback, so they stay null when
     * the space data or its setting is absent.
     */
    var jalmeRio: SzoneDetailBean.JalmeRioSettingBean? =
        AccountManager.getCurrentSpaceData()?.setting?.jalmeRioSetting

    var clickEffect: ClickEffectSettingBean? =
        AccountManager.getCurrentSpaceData()?.setting?.clickEffectSetting

    var textFrameUrl: String? =
        AccountManager.getCurrentSpaceData()?.setting?.textFrameUrl ?: ""

    var screenEffect: SzoneDetailBean.ScreenEffectSettingBean? =
        AccountManager.getCurrentSpaceData()?.setting?.screenEffect

    var bgFrameUrl: String? =
        AccountManager.getCurrentSpaceData()?.setting?.bgFrameUrl

    var widget: Widget? =
        AccountManager.getCurrentSpaceData()?.setting?.widget


    /**
     * Same source as bgImageUrl but non-null; the preview getters read bgImageUrl, not this field.
     */
    var backgroundImage: String =
        AccountManager.getCurrentSpaceData()?.bgPic ?: ""

    var mainColor: Int =
        AccountManager.getCurrentSpaceData()?.getMainColor() ?: -0x10000

    // 已佩戴的装饰
    var wornBackgroundDeco: ShopDecoItem? = null
    var wornBorderDeco: ShopDecoItem? = null
    var wornWidgetDeco: ShopDecoItem? = null

    // 预览读取
    fun getTitle(): String = spaceTitle
    fun getDesc(): String = spaceDescription
    /**
     * Banner and background both return bgImageUrl, so one value drives both in the preview.
     */
    fun getBannerUrl(): String? = bgImageUrl
    fun getBgUrl(): String? = bgImageUrl
    /**
     * May return null, unlike textFrameUrl, which defaults to an empty string.
     */
    fun getBgFrame(): String? = bgFrameUrl
    fun getClickEffectSetting(): ClickEffectSettingBean? = clickEffect
}
