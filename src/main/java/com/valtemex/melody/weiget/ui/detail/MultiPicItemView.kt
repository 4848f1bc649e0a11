/*
 * A frame that inflates layout_multi_pic_item and shows one image in iv_img. The iv_icon_video
 * overlay is visible only for video items. Images load through the loadImage extension, and child
 * views are fetched through a cache that keeps only non-null lookups.
 */
package com.valtemex.melody.weiget.ui.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.material.imageview.ShapeableImageView
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.loadImage

class MultiPicItemView : FrameLayout{

    /**
     * Setting this applies the scale type to iv_img immediately. The CENTER_CROP default is not
     * pushed to the view until the setter runs.
     */
    var scaleType:ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
        set(value) {
            field = value
            (findViewCached(R.id.iv_img) as ShapeableImageView).scaleType = field
        }

    constructor(context: Context):super(context){
        addView(FrameLayout.inflate(context,R.layout.layout_multi_pic_item,null))
    }

    constructor(context: Context, attrs: AttributeSet?):super(context, attrs){
        addView(FrameLayout.inflate(context,R.layout.layout_multi_pic_item,null))

   }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addView(FrameLayout.inflate(context,R.layout.layout_multi_pic_item,null))
    }


    fun setPicture(url:String,isVideo:Boolean){
        (findViewCached(R.id.iv_img) as ShapeableImageView).loadImage(url)
        (findViewCached(R.id.iv_icon_video) as ImageView).visibility = if (isVideo){
            VISIBLE
        }else{
            GONE
        }
    }


    fun loadPicture(url:String,isVideo:Boolean,width:Int,height:Int){
        // The extension check ignores case, so "A.GIF" or "b.WebP" loads without a size. All other
        // URLs are loaded with the given width and height.
        if (url.lowercase().endsWith(".webp") || url.lowercase().endsWith(".gif")){
            (findViewCached(R.id.iv_img) as ShapeableImageView).loadImage(url)
        }else{
            (findViewCached(R.id.iv_img) as ShapeableImageView).loadImage(url,width,height)
        }
        (findViewCached(R.id.iv_icon_video) as ImageView).visibility = if (isVideo){
            VISIBLE
        }else{
            GONE
        }
    }

    private val viewCache = mutableMapOf<Int,View>()
    fun clearViewCache(){
        viewCache.clear()
    }
    /**
     * A lookup that returns null is not stored and is retried on the next call. clearViewCache
     * drops every stored view.
     */
    fun findViewCached(viewId:Int):View?{
        var view = viewCache[viewId]
        if ( view == null) {
            view = findViewById<View?>(viewId)
            if (view != null){
                viewCache[viewId] = view
            }
        }
        return view
    }


}
