/*
 * Loads screen effects: a local owned entry with id 0 is added, items matching the KEY_SCREEN_ANIM
 * preference are flagged chosen, and the first match goes to showScreenAnimFor on
 * EditPzoneFragment.
 */
package app.comment.input

import com.valtemex.melody.api.restapi.model.ScreenEffectBean
import app.comment.input.EditPzoneFragment
import com.valtemex.melody.utils.KVPrefs

class ScreenEffectListHandler(
    private val fragment: EditPzoneFragment
) : (ScreenEffectBean) -> Unit {
    override fun invoke(screenEffects: ScreenEffectBean) {
        applyScreenEffects(screenEffects)
    }

    private fun applyScreenEffects(screenEffects: ScreenEffectBean) {
        val mutableList = screenEffects.list?.toMutableList() ?: mutableListOf()
        val effect = ScreenEffectBean.EffectBean()
        effect.local = true
        effect.owned = true
        effect.id = 0
        mutableList.add(effect)
        // If the server list is null, the method returns here, so the fragment is not updated at
        // all.
        mutableList.addAll(screenEffects.list ?: return)
        val selectedId = KVPrefs.getInt("KEY_SCREEN_ANIM", 0)
        for (item in mutableList) {
            if (item.id == selectedId) {
                item.isChoosed = true
            }
        }

        val selectedBean = mutableList.firstOrNull {
            it.id == KVPrefs.getInt("KEY_SCREEN_ANIM", 0)
        } ?: return

        fragment.showScreenAnimFor(selectedBean)
    }
}
