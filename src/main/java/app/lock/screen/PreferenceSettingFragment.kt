/*
 * Binds four on/off switches and a theme picker to values kept in KVPrefs. onViewReady reads each
 * flag (default true) and the theme index (default 0). It attaches stateless function objects that
 * write a switch's new state straight back to its key, then applies the stored states. A theme
 * choice goes through ThemeSelectionCallback into onThemeSelected, which updates the label, night
 * mode and KEY_THEME, then recreates the activity and posts KEY_RECREATE_ACTIVITY.
 */
package app.lock.screen

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.BaseFragment
import app.ui.dialog2.ThemeChooseDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.ui.user.widget.SmoothOpenCheckBox
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import common.ui.theme.ThemeManager

/**
 * 偏好设置页面
 */
class PreferenceSettingFragment :
    BaseFragment() {

    override fun getPageName(): String = "PreferenceSettingFragment"

    override fun getLayoutId(): Int = R.layout.fragment_preference_settings

    override fun onViewReady(savedInstanceState: Bundle?) {
        setupStatusBar()
        val soundEffect = KVPrefs.getBoolean("KEY_SOUND_EFFECT", true)
        val vibrateEffect = KVPrefs.getBoolean("KEY_VIBRATE_EFFECT", true)
        val performClick = KVPrefs.getBoolean("KEY_PERFORM_CLICK", true)
        val personalAd = KVPrefs.getBoolean("KEY_PERSONAL_AD", true)

        // Callbacks are attached before the stored states are applied below, so any callback
        // raised while applying them only writes back the value just read.
        requireView().findViewById<SmoothOpenCheckBox>(ViewIds.cb_sound).onCheckStateChange = SoundEffectToggle
        requireView().findViewById<SmoothOpenCheckBox>(ViewIds.cb_vibrate)
            .onCheckStateChange = VibrateEffectToggle
        requireView().findViewById<SmoothOpenCheckBox>(ViewIds.cb_click_anim)
            .onCheckStateChange = PerformClickToggle
        requireView().findViewById<SmoothOpenCheckBox>(ViewIds.cb_personal_ad)
            .onCheckStateChange = PersonalAdToggle
        requireView().findViewById<SmoothOpenCheckBox>(ViewIds.cb_sound).setCheckedAnimated(soundEffect, false)
        requireView().findViewById<SmoothOpenCheckBox>(ViewIds.cb_vibrate)
            .setCheckedAnimated(vibrateEffect, false)
        requireView().findViewById<SmoothOpenCheckBox>(ViewIds.cb_personal_ad)
            .setCheckedAnimated(personalAd, false)

        // Stored index 0, 1 and 2 pick the system, light and dark labels. Any other value shows an
        // empty label.
        val theme = when (KVPrefs.getInt("KEY_THEME", 0)) {
            0 -> getString(R.string.with_system)
            1 -> getString(R.string.light_theme)
            2 -> getString(R.string.dark_theme)
            else -> ""
        }
        requireView().findViewById<TextView>(ViewIds.tv_theme_selected).text = theme

        requireView().findViewById<ConstraintLayout>(ViewIds.cl_theme).setOnSingleClickListener {
            // The current stored index is passed to the dialog under the same key. The choice
            // comes back through ThemeSelectionCallback holding this fragment.
            ThemeChooseDialog().apply {
                arguments = Bundle().apply {
                    putInt("KEY_THEME", KVPrefs.getInt("KEY_THEME", 0))
                }
                onThemeChosen = ThemeSelectionCallback(this@PreferenceSettingFragment)
            }.showNow(childFragmentManager, "")
        }
        requireView().findViewById<SmoothOpenCheckBox>(ViewIds.cb_click_anim)
            .setCheckedAnimated(performClick, false)

        requireView().findViewById<ImageView>(ViewIds.iv_back).setOnSingleClickListener {
            finishHostActivity()
        }
    }

    companion object {
        /**
         * Each toggle is a singleton without state that writes its Boolean to exactly one key, so
         * the switch and the stored flag stay in step.
         */
        private object SoundEffectToggle : (Boolean) -> Unit {
            override fun invoke(it: Boolean) {
                KVPrefs.putBoolean("KEY_SOUND_EFFECT", it)
            }
        }

        private object VibrateEffectToggle : (Boolean) -> Unit {
            override fun invoke(it: Boolean) {
                KVPrefs.putBoolean("KEY_VIBRATE_EFFECT", it)
            }
        }

        private object PerformClickToggle : (Boolean) -> Unit {
            override fun invoke(it: Boolean) {
                KVPrefs.putBoolean("KEY_PERFORM_CLICK", it)
            }
        }

        private object PersonalAdToggle : (Boolean) -> Unit {
            override fun invoke(it: Boolean) {
                KVPrefs.putBoolean("KEY_PERSONAL_AD", it)
            }
        }

        /**
         * Keeps the fragment so the companion handler can reach its view, strings and activity
         * when the dialog reports a choice.
         */
        private class ThemeSelectionCallback(private val thiz: PreferenceSettingFragment) : (Int) -> Unit {
            override fun invoke(theme: Int) {
                PreferenceSettingFragment.onThemeSelected(thiz, theme)
            }
        }

        /**
         * Picking the index already stored returns at once, with no recreate. Example: stored 2,
         * user picks 0: label becomes with_system, ThemeManager gets -1, KEY_THEME becomes 0, then
         * the activity recreates and the event is posted.
         */
        private fun onThemeSelected(fragment: PreferenceSettingFragment, it: Int) {
            if (it == KVPrefs.getInt("KEY_THEME", 0)) return
            // -1 跟随系统，1 浅色，2 深色
            val theme = when (it) {
                0 -> -1
                1 -> 1
                2 -> 2
                else -> null
            }
            val themeString = when (it) {
                0 -> "${fragment.getString(R.string.with_system)}"
                1 -> "${fragment.getString(R.string.light_theme)}"
                2 -> "${fragment.getString(R.string.dark_theme)}"
                else -> null
            }
            // An index outside 0..2 skips the label, night mode and stored value. The recreate and
            // event below run either way.
            if (theme != null && themeString != null) {
                fragment.requireView().findViewById<TextView>(ViewIds.tv_theme_selected).text = themeString
                ThemeManager.setNightMode(theme)
                KVPrefs.putInt("KEY_THEME", it)
            }
            // activity is nullable, so a fragment already off its activity skips the recreate but
            // still posts KEY_RECREATE_ACTIVITY.
            fragment.activity?.recreate()
            LiveEventBus.get().with("KEY_RECREATE_ACTIVITY").post()
        }
    }
}
