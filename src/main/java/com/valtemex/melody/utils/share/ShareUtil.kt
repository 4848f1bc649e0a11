/*
 * Builds and launches social shares through the imported share SDK. Each public function wraps an
 * image, web card, plain text or mini program card in a media object, attaches it to a ShareAction
 * bound to the given activity with a fixed or caller-chosen SHARE_MEDIA target, and calls share().
 * Every share registers an anonymous UMShareListener that logs each stage under the tag "SHARE"
 * and calls the caller's doShareSuccess only from onResult, so cancel and error never reach the
 * caller; some variants also show a toast on cancel or error. The QQ image path first writes the
 * bitmap to storage through BitmapUtil, and the mini program functions funnel into two private
 * shareMiniProgramInternal overloads that differ only in whether the thumbnail is a String or a
 * Bitmap. No state is kept between calls.
 */
package com.valtemex.melody.utils.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ui.base.BaseActivity2
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMWeb
import com.valtemex.melody.R
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.log.TrendLog
import java.io.File

/**
 * Has no instance members. All entry points live in the companion object, so callers use
 * ShareUtil.shareXxx(...) directly without creating an instance.
 */
class ShareUtil {
    companion object{
        /**
         * 分享图片通过微信
         * @param activity 主页
         * @param bitmap 图片的bitmap
         */
        fun shareImageToWx(
                activity: AppCompatActivity,
                bitmap: Bitmap?,
                text: String? = "",
                doShareSuccess:() -> Unit = {}
        ) {
            // The UMImage built from the bitmap is then set as its own thumbnail, so the preview
            // and the shared picture are the same bitmap. The values returned by the also blocks
            // are discarded; the blocks only scope the image and action names.
            UMImage(activity,bitmap).also {image->
                image.setThumb(image)
                // Text is attached before the media. It defaults to an empty string, and a null
                // text is passed to withText as is. Each builder call in the chain is used on the
                // returned action, so share() runs on the fully configured object.
                ShareAction(activity).also{ action->
                    action.withText(text)
                            .withMedia(image)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(object : UMShareListener {
                                // onStart only logs; no caller callback exists for the start of a
                                // share.
                                override fun onStart(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onStart")
                                }

                                // onResult is the only listener method that calls doShareSuccess.
                                // With the default empty lambda, a successful share is only
                                // logged.
                                override fun onResult(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onResult")
                                    doShareSuccess()
                                }

                                // Cancel is logged but not reported to the caller, and unlike the
                                // web-card shares no toast is shown.
                                override fun onCancel(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onCancel")
                                }

                                // The safe call on p1 means a missing throwable is logged as
                                // "onError:null". The caller is not told about the failure.
                                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                    TrendLog.i("SHARE","onError:${p1?.message}")
                                }
                            })
                            .share()
                }
            }
        }

        /**
         * 分享图片通过微信朋友圈
         * @param activity 主页
         * @param bitmap 图片的bitmap
         */
        fun shareImageToWxCircle(
                activity: AppCompatActivity,
                bitmap: Bitmap?,
                doShareSuccess:() -> Unit
        ) {
            // Follows the same image-as-own-thumbnail setup as shareImageToWx, but no text is
            // attached. doShareSuccess has no default here, so every caller must pass one.
            UMImage(activity,bitmap).also {image->
                image.setThumb(image)
                // The target is fixed to SHARE_MEDIA.WEIXIN_CIRCLE. Cancel and error are only
                // logged.
                ShareAction(activity).also{ action->
                    action.withMedia(image)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(object : UMShareListener {
                                override fun onStart(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onStart")
                                }

                                // Success is the only outcome forwarded to the caller.
                                override fun onResult(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onResult")
                                    doShareSuccess()
                                }

                                override fun onCancel(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onCancel")
                                }

                                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                    TrendLog.i("SHARE","onError:${p1?.message}")
                                }
                            })
                            .share()
                }
            }
        }

        /**
         * 分享图片和文字通过微博
         * @param activity 主页
         * @param bitmap 图片的bitmap
         */
        fun shareImageToWb(
                activity: BaseActivity2,
                bitmap: Bitmap?,
                text: String? = "",
                doShareSuccess:() -> Unit = {}
        ) {
            // Uses the same flow as shareImageToWx, with SHARE_MEDIA.SINA as the target. The
            // activity must be a BaseActivity2, which has to be usable both as the UMImage context
            // and as the ShareAction activity for this to compile.
            UMImage(activity,bitmap).also {image->
                image.setThumb(image)
                // Text and image go out together in one share. The text defaults to an empty
                // string.
                ShareAction(activity).also{ action->
                    action.withText(text)
                            .withMedia(image)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(object : UMShareListener {
                                override fun onStart(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onStart")
                                }

                                // doShareSuccess runs only here; cancel and error are logged
                                // without reaching the caller.
                                override fun onResult(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onResult")
                                    doShareSuccess()
                                }

                                override fun onCancel(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onCancel")
                                }

                                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                    TrendLog.i("SHARE","onError:${p1?.message}")
                                }
                            })
                            .share()
                }
            }
         }

        /**
         * 分享图片通过QQ和QQ空间
         * @param activity 主页
         * @param bitmap 图片的bitmap
         * @param text 文字
         * @param type 分享类型
         */
        fun shareImageToQQ(
                activity: AppCompatActivity,
                text: String,
                bitmap: Bitmap?,
                type: SHARE_MEDIA,
                doShareSuccess:() -> Unit = {}
        ) {
            // The target path is the app-specific external DCIM directory with "/cache" appended.
            // It is computed before the null check, but nothing is written until a bitmap is known
            // to be present.
            val fileName: String = "${activity.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.absolutePath}/cache"

            // A null bitmap ends the call silently. No share starts and no listener is registered,
            // so doShareSuccess is never invoked and the caller gets no signal.
            if(bitmap == null ) return
            // BitmapUtil.saveBitmap writes the bitmap using fileName, and its return value is used
            // as the path of the file that is shared. The QQ targets therefore receive a
            // file-backed image rather than an in-memory bitmap.
            val result = BitmapUtil.saveBitmap(bitmap,fileName)
            val file = File(result)
            // The caller's type becomes the platform unchanged. Nothing here restricts it to QQ
            // targets, so any SHARE_MEDIA value would be tried.
            shareQQImageInternal(activity, file,text,type,doShareSuccess)
        }

        /**
         * Shares a file-backed image with text. It is only reached through shareImageToQQ, after
         * the bitmap has been saved.
         */
        private fun shareQQImageInternal(
                activity: AppCompatActivity,
                file: File,
                text: String,
                type: SHARE_MEDIA,
                doShareSuccess:() -> Unit
        ) {
            // The image is built from the File itself. Unlike the bitmap shares, no thumbnail is
            // set on it.
            UMImage(activity,file).also {
                // The same text is used both as the image title and, below, as the share text.
                it.setTitle(text)

                // The platform comes from the caller, so one function serves every target passed
                // in through shareImageToQQ.
                ShareAction(activity).also{ action ->
                    action.withText(text)
                            .withMedia(it)
                            .setPlatform(type)
                            .setCallback(object : UMShareListener {
                                override fun onStart(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onStart")
                                }

                                // The success callback is forwarded only on a result; cancel and
                                // error are just logged.
                                override fun onResult(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onResult")
                                    doShareSuccess()
                                }

                                override fun onCancel(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onCancel")
                                }

                                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                    TrendLog.i("SHARE","onError:${p1?.message}")
                                }
                            })
                            .share()
                }
            }
        }

        /**
         * 分享文字通过QQ和QQ空间
         * @param text 文字
         * @param type 分享类型
         */
        fun shareTextToQQ(
                activity: AppCompatActivity,
                text: String,

                type: SHARE_MEDIA,
                doShareSuccess:() -> Unit = {}
        ) {
            // Sends text only: no media object is attached, so the platform receives nothing but
            // the string. The target is whatever SHARE_MEDIA the caller passes.
            ShareAction(activity).also{ action ->
                action.withText(text)
                        .setPlatform(type)
                        .setCallback(object : UMShareListener {
                            // These callbacks log through android.util.Log directly, while the
                            // other shares in this class log through TrendLog.
                            override fun onStart(p0: SHARE_MEDIA?) {
                                Log.i("SHARE","onStart")
                            }

                            // doShareSuccess runs on a result, the same as in the other shares.
                            override fun onResult(p0: SHARE_MEDIA?) {
                                Log.i("SHARE","onResult")
                                doShareSuccess()
                            }

                            override fun onCancel(p0: SHARE_MEDIA?) {
                                Log.i("SHARE","onCancel")
                            }

                            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                Log.i("SHARE","onError:${p1?.message}")
                            }
                        })
                        .share()
            }

        }

        /**
         * 分享网页通过微信
         * @param activity 主页
         * @param bitmap 图片的bitmap
         */
        fun shareWebToWx(
                activity: AppCompatActivity,
                url: String,
                title: String,
                descprition: String,
                bitmap: Bitmap?,
                doShareSuccess:() -> Unit = {}
        ) {
            // url is a non-null String, so this check only catches an empty string. It shows a
            // fixed toast message and returns before any ShareAction is created, so no listener
            // ever fires and doShareSuccess is not called.
            if (url.isNullOrEmpty()){
                Toast.makeText(activity,"没有获取到需要分享的url",Toast.LENGTH_SHORT).show()

                return
            }
            UMWeb(url).also{
                // When no bitmap is given, the thumbnail falls back to R.mipmap.ic_launcher, so
                // the web card always carries an image.
                iweb-> val iamgeObj = if (bitmap != null) UMImage(activity, bitmap) else  UMImage(activity, R.mipmap.ic_launcher)
                // Title, thumbnail and description are all set on the UMWeb before it is handed to
                // the ShareAction, so the card is complete when share() runs.
                iweb.setTitle(title)
                iweb.setThumb(iamgeObj)
                iweb.setDescription(descprition)
                // Here the ShareAction is chained directly instead of being scoped with also; the
                // effect is the same, a single configured action ending in share().
                ShareAction(activity).withMedia(iweb)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(object : UMShareListener {
                            override fun onStart(p0: SHARE_MEDIA?) {
                                TrendLog.i("SHARE","onStart")
                            }

                            override fun onResult(p0: SHARE_MEDIA?) {
                                TrendLog.i("SHARE","onResult")
                                doShareSuccess()
                            }

                            // Unlike the image shares, a cancel also shows the
                            // R.string.share_cancel toast on the calling activity.
                            override fun onCancel(p0: SHARE_MEDIA?) {
                                TrendLog.i("SHARE","onCancel")
                                Toast.makeText(activity,R.string.share_cancel,Toast.LENGTH_SHORT).show()

                            }

                            // An error shows the R.string.share_error toast. The throwable is not
                            // logged here, only the word onError.
                            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                TrendLog.i("SHARE","onError")
                                Toast.makeText(activity,R.string.share_error,Toast.LENGTH_SHORT).show()

                            }
                        }).share()
            }
        }

        /**
         * 分享网页通过微博
         * @param activity 主页
         * @param bitmap 图片的bitmap
         */
        fun shareWebToWb(
                activity: AppCompatActivity,
                url: String,
                title: String,
                descprition: String,
                bitmap: Bitmap?,
                doShareSuccess:() -> Unit = {}
        ) {
            // Uses the same empty-url guard as shareWebToWx: the toast is shown and the function
            // returns without starting a share.
            if (url.isNullOrEmpty()){
                Toast.makeText(activity,"没有获取到需要分享的url",Toast.LENGTH_SHORT).show()

                return
            }
            UMWeb(url).also{
                iweb->
                val iamgeObj =  if(bitmap != null)  UMImage(activity, bitmap) else  UMImage(activity, R.mipmap.ic_launcher)
                iweb.setTitle(title)
                iweb.setThumb(iamgeObj)
                iweb.setDescription(descprition)
                // The target is fixed to SHARE_MEDIA.SINA; otherwise the card and callbacks match
                // shareWebToWx.
                ShareAction(activity).withMedia(iweb)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(object : UMShareListener {
                            override fun onStart(p0: SHARE_MEDIA?) {
                                TrendLog.i("SHARE","onStart")
                            }

                            override fun onResult(p0: SHARE_MEDIA?) {
                                TrendLog.i("SHARE","onResult")
                                doShareSuccess()
                            }

                            // Cancel and error both show a toast here, the same as in the other
                            // web-card shares.
                            override fun onCancel(p0: SHARE_MEDIA?) {
                                TrendLog.i("SHARE","onCancel")
                                Toast.makeText(activity,R.string.share_cancel,Toast.LENGTH_SHORT).show()

                            }

                            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                TrendLog.i("SHARE","onError")
                                Toast.makeText(activity,R.string.share_error,Toast.LENGTH_SHORT).show()

                            }
                        }).share()
            }
        }


        /**
         * Follows the same flow as shareWebToWx with SHARE_MEDIA.WEIXIN_CIRCLE as the target: an
         * empty url shows the toast and returns, a missing bitmap falls back to the launcher icon,
         * and cancel or error show a toast.
         */
        fun shareWebToWxCircle(
                activity: AppCompatActivity,
                url: String,
                title: String,
                descprition: String,
                bitmap: Bitmap?,
                doShareSuccess:() -> Unit = {}
        ) {
            // An empty url ends the call here, before the UMWeb is built.
            if (url.isNullOrEmpty()){
                Toast.makeText(activity,"没有获取到需要分享的url",Toast.LENGTH_SHORT).show()
                return
            }
            UMWeb(url).also{
                iweb->
                val iamgeObj = if(bitmap != null)  UMImage(activity, bitmap) else UMImage(activity, R.mipmap.ic_launcher)
                iweb.setTitle(title)
                iweb.setThumb(iamgeObj)
                iweb.setDescription(descprition)
                // Only the platform differs from the other two web-card shares. Any change to the
                // card fields should be made in all three functions to keep them alike.
                ShareAction(activity).withMedia(iweb)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(object : UMShareListener {
                            override fun onStart(p0: SHARE_MEDIA?) {
                                TrendLog.i("SHARE","onStart")
                            }

                            override fun onResult(p0: SHARE_MEDIA?) {
                                TrendLog.i("SHARE","onResult")
                                doShareSuccess()
                            }

                            override fun onCancel(p0: SHARE_MEDIA?) {
                                TrendLog.i("SHARE","onCancel")
                                Toast.makeText(activity,R.string.share_cancel,Toast.LENGTH_SHORT).show()

                            }

                            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                TrendLog.i("SHARE","onError")
                                Toast.makeText(activity,R.string.share_error,Toast.LENGTH_SHORT).show()

                            }
                        }).share()
            }
        }

        /**
         * 分享网页到微信收藏
         */
        fun shareWebToWxCircel(
                activity: BaseActivity2,
                url: String,
                title: String,
                desc: String,
                bitmap: Bitmap?,
                doShareSuccess:() -> Unit = {}
        ) {
            // Unlike the other web-card functions, this one has no empty-url guard, so the url
            // goes straight into UMWeb.
            UMWeb(url).also{
                iweb->
                iweb.setTitle(title)
                // The bitmap is passed to UMImage as is. This function does not use the
                // launcher-icon fallback that the other web-card shares apply.
                iweb.setThumb(UMImage(activity, bitmap))
                iweb.setDescription(desc)
                // This sends the card to WeChat favorites. doShareSuccess runs when the share
                // reports a result.
                ShareAction(activity).withMedia(iweb)
                        .setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE)
                        .setCallback(object : UMShareListener {
                            override fun onStart(p0: SHARE_MEDIA?) {
                                TrendLog.i("SHARE","onStart")
                            }

                            override fun onResult(p0: SHARE_MEDIA?) {
                                TrendLog.i("SHARE","onResult")
                                doShareSuccess()
                            }

                            // Cancel and error are only logged here; no toast is shown, unlike the
                            // other web-card shares.
                            override fun onCancel(p0: SHARE_MEDIA?) {
                                TrendLog.i("SHARE","onCancel")
                            }

                            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                TrendLog.i("SHARE","onError:${p1?.message}")
                            }
                        })
                        .share()
            }
        }

        fun shareWbTextAndImage(
                activity: AppCompatActivity,
                text: String,
                imagePath: String?,
                doShareSuccess:() -> Unit = {}
        ) {
            // The image comes from a path string rather than a bitmap. A second UMImage built from
            // the same path serves as the thumbnail, and a null path is passed on unchanged.
            UMImage(activity,imagePath).also {image->
                image.setThumb(UMImage(activity,imagePath))
                // Text and image go to SHARE_MEDIA.SINA together. Only onResult reaches the
                // caller.
                ShareAction(activity).also{ action ->
                    action.withText(text)
                            .withMedia(image)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(object : UMShareListener {
                                override fun onStart(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onStart")
                                }

                                override fun onResult(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onResult")
                                    doShareSuccess()
                                }

                                override fun onCancel(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onCancel")
                                }

                                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                    TrendLog.i("SHARE","onError:${p1?.message}")
                                }
                            })
                            .share()

                }
            }

        }

        /**
         * 分享小程序到微信
         */
        fun shareMiniProgramToWx(
                activity: AppCompatActivity,
                url:String,
                title: String,
                desc:String,
                bitmap: Bitmap?,
                roomId: Long,
                doShareSuccess: () -> Unit = {}
        ){
            // When bitmap is null, the thumbnail is decoded from R.mipmap.ic_logo, which is a
            // different resource from the ic_launcher fallback used by the web-card shares.
            val thumbBmp = bitmap ?: BitmapFactory.decodeResource(activity.resources,  R.mipmap.ic_logo)
            // Because thumbBmp is a Bitmap, this call resolves to the Bitmap overload of
            // shareMiniProgramInternal. Note that the argument order is url first and then
            // activity, the reverse of this function's own parameters.
            shareMiniProgramInternal(url,activity,thumbBmp,title,desc,SHARE_MEDIA.WEIXIN,roomId,doShareSuccess)
        }

        /**
         * 分享图片到微信朋友圈
         */
        fun sharePicToWxCircle(
                activity: BaseActivity2,
                bitmap: Bitmap?,
                thumb: Bitmap?,
                text: String = "",
                doShareSuccess: () -> Unit = {}
        ){
            // The shared picture and its thumbnail are two separate bitmaps here, unlike
            // shareImageToWxCircle, which reuses the image as its own thumbnail.
            UMImage(activity,bitmap).also { image ->
                image.setThumb(UMImage(activity,thumb))
                // The text defaults to an empty string and, as a non-null String, is always
                // attached.
                ShareAction(activity).also{
                    it.withText(text)
                            .withMedia(image)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(object : UMShareListener {
                                // The callbacks here log at verbose level through TrendLog.v; the
                                // other shares log at info level.
                                override fun onStart(p0: SHARE_MEDIA?) {
                                    TrendLog.v("SHARE","onStart")
                                }

                                override fun onResult(p0: SHARE_MEDIA?) {
                                    TrendLog.v("SHARE","onResult")
                                    doShareSuccess()

                                }

                                // A cancel or an error shows the matching toast, as in the
                                // web-card shares.
                                override fun onCancel(p0: SHARE_MEDIA?) {
                                    TrendLog.v("SHARE","onCancel")
                                    Toast.makeText(activity,R.string.share_cancel,Toast.LENGTH_SHORT).show()
                                }

                                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                    TrendLog.v("SHARE","onError")
                                    Toast.makeText(activity,R.string.share_error,Toast.LENGTH_SHORT).show()
                                }
                            }).share()
                }
            }
        }

        /**
         * 分享小程序到微信
         */
        fun shareMiniProgramToWxWithUrl(
                activity: AppCompatActivity,
                url:String,
                title: String,
                desc:String,
                thumb: String,
                roomId: Long,
                doShareSuccess: () -> Unit = {}
        ){
            // thumb is a String, so this call picks the String overload. The string goes to
            // UMImage unchanged, with no fallback for an empty value.
            shareMiniProgramInternal(url,activity,thumb,title,desc,SHARE_MEDIA.WEIXIN,roomId,doShareSuccess)
        }

        /**
         * 分享小程序到微信朋友圈
         */
        fun shareMiniProgramToWxCircle(
                activity: AppCompatActivity,
                url:String,
                title: String,
                desc:String,
                thumb: Bitmap,
                roomId: Long,
                doShareSuccess: () -> Unit = {}
        ){
            // thumb is a non-null Bitmap here, so the Bitmap overload is used, with
            // SHARE_MEDIA.WEIXIN_CIRCLE as the target.
            shareMiniProgramInternal(url,activity,thumb,title,desc,SHARE_MEDIA.WEIXIN_CIRCLE,roomId,doShareSuccess)
        }

        /**
         * shareMiniProgram含图片地址
         */
        private fun shareMiniProgramInternal(
                url:String,
                activity: AppCompatActivity,
                thumb:String,
                title: String,
                desc:String,
                media: SHARE_MEDIA,
                roomId: Long,
                doShareSuccess: () -> Unit = {}
        ){
            // The thumbnail image is built from the string before the UMMin, then attached as its
            // first field.
            val uMImage = UMImage(activity,thumb)
            // The UMMin is built from url. Title, description, path and user name are then set on
            // it before the ShareAction sends it.
            UMMin(url).also {
                it.setThumb(uMImage)

                it.setTitle(title)

                it.setDescription(desc)
                // The page path always starts with pages/room/index, and a roomId query is added
                // only when roomId is not -1. For example, roomId -1 gives "pages/room/index",
                // while roomId 42 gives "pages/room/index?roomId=42".
                it.setPath("pages/room/index${if (roomId == -1L) "" else "?roomId=$roomId"}")
                // The user name is a fixed constant written into both overloads, so changing the
                // target mini program means editing both lines.
                it.setUserName("YOUR_MINI_PROGRAM_ID")
                // The platform comes from the public wrapper: WEIXIN or WEIXIN_CIRCLE in the
                // callers shown.
                ShareAction(activity).also{ action ->
                    action.withMedia(it)
                            .setPlatform(media)
                            .setCallback(object :UMShareListener{
                                override fun onStart(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onStart")
                                }

                                override fun onResult(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onResult")
                                    doShareSuccess()
                                }

                                override fun onCancel(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onCancel")
                                    Toast.makeText(activity,R.string.share_cancel,Toast.LENGTH_SHORT).show()
                                }

                                // The error message is logged and a toast is shown, but
                                // doShareSuccess is still reserved for onResult.
                                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                    TrendLog.i("SHARE","onError:${p1?.message}")
                                    Toast.makeText(activity,R.string.share_error,Toast.LENGTH_SHORT).show()
                                }
                            })
                            .share()
                }
            }
        }

        /**
         * shareMiniProgram含Bitmap
         */
        private fun shareMiniProgramInternal(
                url:String,
                activity: AppCompatActivity,
                bitmap: Bitmap?,
                title: String,
                desc:String,
                media: SHARE_MEDIA,
                roomId: Long,
                doShareSuccess: () -> Unit = {}
        ){
            // This overload matches the String one step for step, except that the thumbnail is
            // made from a Bitmap. The public wrappers pass either the caller's bitmap or a decoded
            // resource.
            UMMin(url).also {
                it.setThumb(UMImage(activity,bitmap))
                it.setTitle(title)
                it.setDescription(desc)
                // Builds the same path as the String overload: roomId -1 leaves out the query, and
                // any other value appends ?roomId=<value>.
                it.setPath("pages/room/index${if (roomId == -1L) "" else "?roomId=$roomId"}")
                it.setUserName("YOUR_MINI_PROGRAM_ID")

                // The ShareAction is built last, once the UMMin is complete, so share() sends the
                // finished card.
                ShareAction(activity).also{ action ->
                    action.withMedia(it)
                            .setPlatform(media)
                            .setCallback(object :UMShareListener{
                                override fun onStart(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onStart")
                                }

                                override fun onResult(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onResult")
                                    doShareSuccess()
                                }

                                override fun onCancel(p0: SHARE_MEDIA?) {
                                    TrendLog.i("SHARE","onCancel")
                                    Toast.makeText(activity,R.string.share_cancel,Toast.LENGTH_SHORT).show()
                                }

                                // The error is logged twice, once through android.util.Log and
                                // once through TrendLog, before the share_error toast is shown.
                                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                    Log.i("SHARE","onError:${p1?.message}")
                                    TrendLog.i("SHARE","onError:${p1?.message}")
                                    Toast.makeText(activity,R.string.share_error,Toast.LENGTH_SHORT).show()
                                }
                            })
                            .share()
                }
            }
        }
    }

}
