/*
 * Shows three avatar slots, lets the user pick one, and animates the choice: the picked slot's
 * avatar, border and background grow and its name slides down and enlarges, while the slot picked
 * before shrinks back. Callers pass three avatar strings and three names to setAvatarsAndNames,
 * which binds them and, after 300 ms, picks the middle slot. Each tap on an unpicked slot runs
 * scaleDownSelected on the old index, updates mSelectedIndex, runs scaleUpSelected on the new one
 * and moves the check icon. mSelectedIndex is the state shared by the click handlers, both
 * animations and fadeOutOtherAvatars, and mViews holds the slots in the same 0..2 order. Child
 * views are fetched through getCachedView, which keeps findViewById results in viewCache.
 */
package com.valtemex.melody.weiget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valtemex.melody.R
import com.valtemex.melody.utils.anim.AlphaOrderAnim
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.utils.tracking.TrackingType
import com.valtemex.melody.utils.DimenUtil

/**
 * All three constructors build the same state; mSelectedIndex starts at -1, meaning nothing is
 * picked, and becomes 0, 1 or 2 once a slot is chosen.
 */
class AvatarSelectView : FrameLayout {

    /**
     * Sends the avatar-page picture click event through TrackingHelper with the given source. The
     * click handlers call this before they set canTrack to true, so the first selection in the
     * view's life is never reported; every later selection change is.
     */
    private fun trackClickPic(from: String) {
        if (!canTrack) return
        TrackingHelper
                .event(TrackingEvent.CLICK_PIC_IN_AVATAR_PAGE)
                .with(TrackingType.UM)
                .addParams(TrackingKey.SOURCE, from)
                .track()
    }

    /**
     * Avatar strings and names as last passed to setAvatarsAndNames, index-aligned with mViews;
     * fadeOutOtherAvatars reads mAvatars at the selected index.
     */
    private val mAvatars = arrayListOf<String>()
    private val mNames = arrayListOf<String>()
    /**
     * The slot containers in the order cl_avatar_1, cl_avatar_2, cl_avatar_3, so a list index
     * equals the value kept in mSelectedIndex.
     */
    private val mViews = arrayListOf<View>()

    /**
     * Index of the enlarged slot, or -1 before any pick. scaleDownSelected starts that slot's
     * animation from the enlarged sizes, so changing this from outside without the animations
     * leaves the slot sizes out of step.
     */
    var mSelectedIndex = -1

    /**
     * Source string attached to tracked clicks; setSource writes the same field.
     */
    var mFromString = TrackingSource.UNKNOWN

    /**
     * Stays false until the end of the first selection, which keeps that first pick out of
     * tracking.
     */
    private var canTrack = false
    private set

    /**
     * Counts selection changes, including the automatic pick of the middle slot; tapping the slot
     * that is already picked does not count.
     */
    var headChooseTimes = 0

    /**
     * Inflates the layout into this view and wires the slots. The three constructors have
     * identical bodies, so a change here must be copied to the other two, and the !! calls require
     * the layout to contain all three slot ids.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_avatar_select, this)

        mViews.add(getCachedView(R.id.cl_avatar_1)!!)
        mViews.add(getCachedView(R.id.cl_avatar_2)!!)
        mViews.add(getCachedView(R.id.cl_avatar_3)!!)

        // Order matters: the old index must still be in mSelectedIndex when scaleDownSelected
        // runs, and the new one when scaleUpSelected runs. Example: with index 1 picked, tapping
        // cl_avatar_1 shrinks cl_avatar_2, sets 0, grows cl_avatar_1, shows only its iv_select,
        // and raises headChooseTimes by one.
        getCachedView(R.id.cl_avatar_1)!!.setOnSingleClickListener {
            // Tapping the slot already picked does nothing, so it neither re-animates nor counts.
            if (mSelectedIndex != 0) {
                scaleDownSelected()
                mSelectedIndex = 0
                scaleUpSelected()
                trackClickPic(mFromString)
                getCachedView(R.id.cl_avatar_1)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                getCachedView(R.id.cl_avatar_2)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                getCachedView(R.id.cl_avatar_3)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                canTrack = true
                headChooseTimes++
            }
        }
        getCachedView(R.id.cl_avatar_2)!!.setOnSingleClickListener {
            if (mSelectedIndex != 1) {
                scaleDownSelected()
                mSelectedIndex = 1
                scaleUpSelected()
                trackClickPic(mFromString)
                getCachedView(R.id.cl_avatar_1)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                getCachedView(R.id.cl_avatar_2)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                getCachedView(R.id.cl_avatar_3)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                canTrack = true
                headChooseTimes++
            }
        }
        getCachedView(R.id.cl_avatar_3)!!.setOnSingleClickListener {
            if (mSelectedIndex != 2) {
                scaleDownSelected()
                mSelectedIndex = 2
                scaleUpSelected()
                trackClickPic(mFromString)

                getCachedView(R.id.cl_avatar_1)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                getCachedView(R.id.cl_avatar_2)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                getCachedView(R.id.cl_avatar_3)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                canTrack = true
                headChooseTimes++
            }
        }
    }

    /**
     * Grows the slot named by mSelectedIndex: avatar from 1 to 4/3, border from 1 to 41/30,
     * background from 1 to 5/3. At the same moment the name moves down 20 dp and its text size
     * goes from 10 to 14, all over 400 ms with deceleration. The else branch picks cl_avatar_3 for
     * any index other than 0 or 1.
     */
    private fun scaleUpSelected() {
        val selectedView = when (mSelectedIndex) {
            0 -> getCachedView(R.id.cl_avatar_1)!!
            1 -> getCachedView(R.id.cl_avatar_2)!!
            else -> getCachedView(R.id.cl_avatar_3)!!
        }

        val selectedAvatarX = ObjectAnimator.ofFloat(selectedView.findViewById<ImageView>(R.id.iv_avatar), "scaleX", 1.0f, 4f / 3f)
        val selectedAvatarY = ObjectAnimator.ofFloat(selectedView.findViewById<ImageView>(R.id.iv_avatar), "scaleY", 1.0f, 4f / 3f)
        val selectedBoarderX = ObjectAnimator.ofFloat(selectedView.findViewById<View>(R.id.v_boarder), "scaleX", 1.0f, 41f / 30f)
        val selectedBoarderY = ObjectAnimator.ofFloat(selectedView.findViewById<View>(R.id.v_boarder), "scaleY", 1.0f, 41f / 30f)
        val selectedBgX = ObjectAnimator.ofFloat(selectedView.findViewById<FrameLayout>(R.id.v_bg), "scaleX", 1f, 5f / 3f)
        val selectedBgY = ObjectAnimator.ofFloat(selectedView.findViewById<FrameLayout>(R.id.v_bg), "scaleY", 1f, 5f / 3f)
        // The "textSize" animator drives TextView.setTextSize(float), which reads the value as
        // scaled pixels.
        val selectedNameTranslationY = ObjectAnimator.ofFloat(selectedView.findViewById<TextView>(R.id.tv_user_name), "translationY", 0f, DimenUtil.dpToPx(20f))
        val selectedNameSize = ObjectAnimator.ofFloat(selectedView.findViewById<TextView>(R.id.tv_user_name), "textSize", 10f, 14f)

        val set = AnimatorSet()
        set.playTogether(selectedAvatarX, selectedAvatarY, selectedBoarderX, selectedBoarderY, selectedBgX, selectedBgY, selectedNameSize, selectedNameTranslationY)
        set.interpolator = DecelerateInterpolator()
        set.duration = 400
        set.start()
    }

    /**
     * Reverse of scaleUpSelected, applied to the slot picked before. Its start values are
     * hard-coded to the enlarged sizes, so the constants in the two methods must stay matched.
     */
    private fun scaleDownSelected() {
        // With mSelectedIndex still -1, as on the first pick, the else branch returns before any
        // animator is built.
        val selectedView = when (mSelectedIndex) {
            0 -> getCachedView(R.id.cl_avatar_1)!!
            1 -> getCachedView(R.id.cl_avatar_2)!!
            2 -> getCachedView(R.id.cl_avatar_3)!!
            else -> return
        }
        val selectedAvatarX = ObjectAnimator.ofFloat(selectedView.findViewById<ImageView>(R.id.iv_avatar), "scaleX", 4f / 3f, 1f)
        val selectedAvatarY = ObjectAnimator.ofFloat(selectedView.findViewById<ImageView>(R.id.iv_avatar), "scaleY", 4f / 3f, 1f)
        val selectedBoarderX = ObjectAnimator.ofFloat(selectedView.findViewById<View>(R.id.v_boarder), "scaleX", 41f / 30f, 1f)
        val selectedBoarderY = ObjectAnimator.ofFloat(selectedView.findViewById<View>(R.id.v_boarder), "scaleY", 41f / 30f, 1f)
        val selectedBgX = ObjectAnimator.ofFloat(selectedView.findViewById<FrameLayout>(R.id.v_bg), "scaleX", 5f / 3f, 1f)
        val selectedBgY = ObjectAnimator.ofFloat(selectedView.findViewById<FrameLayout>(R.id.v_bg), "scaleY", 5f / 3f, 1f)
        val selectedNameTranslationY = ObjectAnimator.ofFloat(selectedView.findViewById<TextView>(R.id.tv_user_name), "translationY", DimenUtil.dpToPx(20f), 0f)
        val selectedNameSize = ObjectAnimator.ofFloat(selectedView.findViewById<TextView>(R.id.tv_user_name), "textSize", 14f, 10f)

        val set = AnimatorSet()
        set.playTogether(selectedAvatarX, selectedAvatarY, selectedBoarderX, selectedBoarderY, selectedBgX, selectedBgY, selectedNameSize, selectedNameTranslationY)
        set.interpolator = DecelerateInterpolator()
        set.duration = 400
        set.start()
    }

    /**
     * Spins the given image without end, one full turn every 10 s at constant speed. The pivot is
     * set before start so the turn circles a point 4 dp from the view's left and 34 dp from its
     * top, not its centre.
     */
    private fun startRotation(view: ImageView) {
        view.pivotX = DimenUtil.dpToPx(4f).toFloat()
        view.pivotY = DimenUtil.dpToPx(34f).toFloat()
        val rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f)
        rotationAnimator.repeatCount = ValueAnimator.INFINITE
        rotationAnimator.duration = 10000
        rotationAnimator.interpolator = LinearInterpolator()
        rotationAnimator.start()
    }

    /**
     * INVISIBLE rather than GONE keeps the space the names take, so the slots do not shift.
     */
    fun hideUserNames() {
        getCachedView(R.id.cl_avatar_1)!!.findViewById<TextView>(R.id.tv_user_name).visibility = View.INVISIBLE
        getCachedView(R.id.cl_avatar_2)!!.findViewById<TextView>(R.id.tv_user_name).visibility = View.INVISIBLE
        getCachedView(R.id.cl_avatar_3)!!.findViewById<TextView>(R.id.tv_user_name).visibility = View.INVISIBLE
    }

    /**
     * Fades the two unpicked slots through AlphaOrderAnim with isDoShowAnim(false) over 500 ms,
     * then hands the callback the picked slot's iv_avatar and its avatar string. Returns at once
     * when nothing is picked.
     */
    fun fadeOutOtherAvatars(onFinish: (ImageView, String) -> Unit) {
        if (mSelectedIndex == -1) return
        // With three slots and one picked, this leaves exactly two views in slot order, which the
        // two indexes below rely on.
        val others = mViews.filterIndexed { i, _ ->
            i != mSelectedIndex
        }
        AlphaOrderAnim()
                .bindViews(others[0], others[1])
                .isDoShowAnim(false)
                .duration(500)
                .onEnd {
                    // mSelectedIndex is read when the animation ends, not when it starts. This
                    // also needs mAvatars to hold an entry at that index, which setAvatarsAndNames
                    // provides.
                    onFinish(mViews[mSelectedIndex].findViewById(R.id.iv_avatar), mAvatars[mSelectedIndex])
                }
                .doAlphaAnim()
    }


    /**
     * Always replaces the stored lists. It binds the views and schedules the automatic pick only
     * when both lists hold exactly three items. Any other sizes are stored, but the views keep
     * their old content.
     */
    fun setAvatarsAndNames(avatars: List<String>, names: List<String>) {
        mAvatars.clear()
        mNames.clear()
        mAvatars.addAll(avatars)
        mNames.addAll(names)
        // Example: 3 avatars and 2 names fail this check, so nothing is loaded and no slot is
        // picked.
        if (mAvatars.size == mNames.size && mAvatars.size == 3) {
            mAvatars.forEachIndexed { index, it ->
                mViews[index].findViewById<ImageView>(R.id.iv_avatar).loadAvatar(mAvatars[index])
                mViews[index].findViewById<TextView>(R.id.tv_user_name).text = mNames[index]
            }
            // After 300 ms, clicks the middle slot through its own listener. On a fresh view this
            // takes index 1, grows cl_avatar_2 without a shrink step, skips tracking and sets
            // headChooseTimes to 1.
            mViews[1].postDelayed({
                mViews[1].performClick()
            }, 300)
        }
    }

    /**
     * Same effect as assigning mFromString directly; affects only clicks tracked after this call.
     */
    fun setSource(source: String) {
        mFromString = source
    }

    /**
     * Same setup as the one-argument constructor; this is the form the framework uses when
     * inflating the view from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_avatar_select, this)

        mViews.add(getCachedView(R.id.cl_avatar_1)!!)
        mViews.add(getCachedView(R.id.cl_avatar_2)!!)
        mViews.add(getCachedView(R.id.cl_avatar_3)!!)

        getCachedView(R.id.cl_avatar_1)!!.setOnSingleClickListener {
            if (mSelectedIndex != 0) {
                scaleDownSelected()
                mSelectedIndex = 0
                scaleUpSelected()
                trackClickPic(mFromString)
                getCachedView(R.id.cl_avatar_1)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                getCachedView(R.id.cl_avatar_2)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                getCachedView(R.id.cl_avatar_3)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                canTrack = true
                headChooseTimes++
            }
        }
        getCachedView(R.id.cl_avatar_2)!!.setOnSingleClickListener {
            if (mSelectedIndex != 1) {
                scaleDownSelected()
                mSelectedIndex = 1
                scaleUpSelected()
                trackClickPic(mFromString)
                getCachedView(R.id.cl_avatar_1)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                getCachedView(R.id.cl_avatar_2)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                getCachedView(R.id.cl_avatar_3)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                canTrack = true
                headChooseTimes++
            }
        }
        getCachedView(R.id.cl_avatar_3)!!.setOnSingleClickListener {
            if (mSelectedIndex != 2) {
                scaleDownSelected()
                mSelectedIndex = 2
                scaleUpSelected()
                trackClickPic(mFromString)
                getCachedView(R.id.cl_avatar_1)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                getCachedView(R.id.cl_avatar_2)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                getCachedView(R.id.cl_avatar_3)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                canTrack = true
                headChooseTimes++
            }
        }

    }

    /**
     * Same setup again, for callers that also pass a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.view_avatar_select, this)

        mViews.add(getCachedView(R.id.cl_avatar_1)!!)
        mViews.add(getCachedView(R.id.cl_avatar_2)!!)
        mViews.add(getCachedView(R.id.cl_avatar_3)!!)

        getCachedView(R.id.cl_avatar_1)!!.setOnSingleClickListener {
            if (mSelectedIndex != 0) {
                scaleDownSelected()
                mSelectedIndex = 0
                scaleUpSelected()
                trackClickPic(mFromString)
                getCachedView(R.id.cl_avatar_1)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                getCachedView(R.id.cl_avatar_2)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                getCachedView(R.id.cl_avatar_3)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                canTrack = true
                headChooseTimes++
            }
        }
        getCachedView(R.id.cl_avatar_2)!!.setOnSingleClickListener {
            if (mSelectedIndex != 1) {
                scaleDownSelected()
                mSelectedIndex = 1
                scaleUpSelected()
                trackClickPic(mFromString)
                getCachedView(R.id.cl_avatar_1)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                getCachedView(R.id.cl_avatar_2)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                getCachedView(R.id.cl_avatar_3)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                canTrack = true
                headChooseTimes++
            }
        }
        getCachedView(R.id.cl_avatar_3)!!.setOnSingleClickListener {
            if (mSelectedIndex != 2) {
                scaleDownSelected()
                mSelectedIndex = 2
                scaleUpSelected()
                trackClickPic(mFromString)
                getCachedView(R.id.cl_avatar_1)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                getCachedView(R.id.cl_avatar_2)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                getCachedView(R.id.cl_avatar_3)!!.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                canTrack = true
                headChooseTimes++
            }
        }
    }

    // Child views already looked up, by id
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Later lookups search the view tree again; mViews keeps its own references and is not
     * touched.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * The constructor bodies call this. Kotlin runs all property initializers before a secondary
     * constructor body, so viewCache already exists even though it is declared below them.
     */
    open fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        // Misses are not stored, so an id absent from the tree is searched again on every call.
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
