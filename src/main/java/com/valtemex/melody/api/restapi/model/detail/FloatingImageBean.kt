/*
 * Carries a floating icon's details, its space and icon ids and its loading time, plus a weak
 * reference to an SzoneFragment.
 */
package com.valtemex.melody.api.restapi.model.detail

import app.comment.input.SzoneFragment
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import java.lang.ref.WeakReference

class FloatingImageBean {

    /**
     * Held weakly so this bean does not keep the fragment from being collected, and get() can
     * return null once it has been.
     */
    var fragment: WeakReference<SzoneFragment>? = null

    /**
     * 悬浮Icon的信息
     */
    var floatingIcon: SzoneDetailBean.FloatingIcon? = null

    /**
     * 悬浮Icon的Space的ID
     */
    var spaceId: Long = 0

    /**
     * 悬浮Icon的ID
     */
    var iconId: Long = 0

    /**
     * 悬浮Icon下载时间
     */
    var loadingTime: Long = 0

}
