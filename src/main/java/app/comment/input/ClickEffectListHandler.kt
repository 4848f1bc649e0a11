/*
 * Prepares click effects from a server response: two local owned entries go first, every item
 * whose id matches the KEY_CLICK_ANIM preference is flagged chosen, and the first match goes to
 * showClickAnimFor.
 */
package app.comment.input

import com.valtemex.melody.api.restapi.model.ClickEffectBean
import app.comment.input.EditPzoneFragment
import com.valtemex.melody.utils.KVPrefs

class ClickEffectListHandler(
    private val fragment: EditPzoneFragment
) : (ClickEffectBean) -> Unit {
    override fun invoke(clickEffects: ClickEffectBean) {
        applyClickEffects(clickEffects)
    }

    private fun applyClickEffects(clickEffects: ClickEffectBean) {
        // A null server list becomes empty, so the two local entries are added in every case.
        val mutableList = clickEffects.list?.toMutableList() ?: mutableListOf()
        val e1 = ClickEffectBean.EffectBean()
        e1.id = 1
        e1.local = true
        e1.owned = true
        mutableList.add(0, e1)

        val effect = ClickEffectBean.EffectBean()
        effect.id = 0
        effect.local = true
        effect.owned = true
        // This entry is inserted at index 0 after id 1, so the order is 0, 1, then server items;
        // an unset preference reads 0 and picks this entry.
        mutableList.add(0, effect)
        val selectedId = KVPrefs.getInt("KEY_CLICK_ANIM", 0)
        for (item in mutableList) {
            if (item.id == selectedId) {
                item.isChoosed = true
            }
        }

        val selectedBean = mutableList.firstOrNull {
            it.id == KVPrefs.getInt("KEY_CLICK_ANIM", 0)
        } ?: return

        fragment.showClickAnimFor(selectedBean)
    }
}
