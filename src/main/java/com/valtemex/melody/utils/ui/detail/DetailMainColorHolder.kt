/*
 * Builds rounded background drawables for a detail page from one main color and keeps them in
 * shared fields for views to read. Every field stays null until onMainColorGet first runs, and
 * each later call replaces all eight with new instances. Colors come straight from the main color,
 * from the two BitmapUtil derivations of it, from lower-alpha versions of those, or from fixed
 * resource colors picked by whether the main color is light.
 */
package com.valtemex.melody.utils.ui.detail

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import com.valtemex.melody.utils.DimenUtil
import com.valtemex.melody.R
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.extension.genColorWithAlpha

object DetailMainColorHolder {

    var mSendBtnBg: GradientDrawable? = null
    var mSendBtnDisableBg: GradientDrawable? = null
    var mEditConainerBg: GradientDrawable? = null
    var mEditBg: GradientDrawable? = null
    var mEditPostBg: GradientDrawable? = null
    var mTopicFakeContentBg: GradientDrawable? = null
    var mFakeEditBg: GradientDrawable? = null
    var mFakePostBg: GradientDrawable? = null
    /**
     * The activity is used only to read dimensions and colors from its resources.
     */
    fun onMainColorGet(activity: Activity, mainColor: Int) {
        val appointColor = BitmapUtil.genAppointmentListColor(mainColor)
        val appointmentBtnColor = BitmapUtil.genAppointmentBtnColor(mainColor)
        val editContainer = GradientDrawable().apply {
            setColor(ColorStateList.valueOf(mainColor))
            // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // these values round only the top two corners by 20dp and leave the bottom square.
            cornerRadii = floatArrayOf(
                DimenUtil.dp2px(20f),
                DimenUtil.dp2px(20f),
                DimenUtil.dp2px(20f),
                DimenUtil.dp2px(20f),
                0f, 0f, 0f, 0f
            )
        }
        // This field is set through a local variable, while the others are assigned directly.
        mEditConainerBg = editContainer

        mSendBtnBg = GradientDrawable().apply {
            setColor(ColorStateList.valueOf(appointmentBtnColor))
            // A radius of half this dimension gives fully rounded ends on a view whose height
            // equals it.
            cornerRadius = activity.resources.getDimension(R.dimen.detail_edit_text_height_38) / 2f
        }

        mSendBtnDisableBg = GradientDrawable().apply {
            // The disabled send button reuses the button color at a 0.2 alpha factor.
            setColor(ColorStateList.valueOf(appointmentBtnColor.genColorWithAlpha(0.2f)))
            cornerRadius = activity.resources.getDimension(R.dimen.detail_edit_text_height_38) / 2f
        }

        mEditPostBg = GradientDrawable().apply {
            // This post background uses a fixed resource color and does not depend on the main
            // color.
            setColor(ColorStateList.valueOf(activity.resources.getColor(R.color.white_15alpha)))
            cornerRadius = activity.resources.getDimension(R.dimen.detail_edit_text_height_38) / 2f
        }

        mEditBg = GradientDrawable().apply {
            // The input background is the button color at a 0.3 alpha factor.
            setColor(ColorStateList.valueOf(appointmentBtnColor.genColorWithAlpha(0.3f)))
            cornerRadius = activity.resources.getDimension(R.dimen.detail_edit_text_height_38) / 2f
        }
        mTopicFakeContentBg = GradientDrawable().apply {
            // Only the top corners are rounded, this time by the home_item_corner_radius_40
            // dimension.
            cornerRadii = floatArrayOf(
                activity.resources.getDimension(R.dimen.home_item_corner_radius_40),
                activity.resources.getDimension(R.dimen.home_item_corner_radius_40),
                activity.resources.getDimension(R.dimen.home_item_corner_radius_40),
                activity.resources.getDimension(R.dimen.home_item_corner_radius_40),
                0f, 0f, 0f, 0f
            )
            setColor(ColorStateList.valueOf(appointColor))
        }
        mFakeEditBg = GradientDrawable().apply {
            // Light main colors get a dark translucent fill and dark ones a light fill, so the
            // fake input stays visible on either.
            if (BitmapUtil.isLightColor(mainColor)) {
                setColor(ColorStateList.valueOf(activity.resources.getColor(R.color.black_15alpha)))
            } else {
                setColor(ColorStateList.valueOf(activity.resources.getColor(R.color.white_15alpha)))
            }
            cornerRadius = activity.resources.getDimension(R.dimen.detail_edit_text_height_38) / 2f
        }
        mFakePostBg = GradientDrawable().apply {
            setColor(ColorStateList.valueOf(mainColor))
            // These radii are raw pixels, not dp-converted like the container's, so their size on
            // screen changes with display density.
            cornerRadii = floatArrayOf(
                40f,
                40f,
                40f,
                40f,
                0f, 0f, 0f, 0f
            )
        }
    }
}
