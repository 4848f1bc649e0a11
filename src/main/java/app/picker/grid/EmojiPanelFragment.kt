/*
 * Shows a seven-column emoji grid headed by up to seven recently used emojis, which are kept as
 * JSON in KVPrefs under KEY_RECENT_EMOJI. onViewReady loads that list, fills the adapter and wires
 * up clicks. Each click reports the emoji's unicode through onEmojiSelected and records it with
 * addToRecent, which saves the list at once but only sets recentChanged. The grid is rebuilt from
 * the in-memory list only when a caller invokes refreshRecentEmojis.
 */
package app.picker.grid

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import app.comment.voice.EmojiAdapter
import app.comment.voice.EmojiItem
import app.comment.voice.EmojiTitleItem
import app.ui.base.BaseFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelroza.space.R
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.emoji.category.DefaultEmojiCategory
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import com.vanniktech.emoji.emoji.Emoji
import com.valtemex.melody.utils.DimenUtil
import kotlinx.android.synthetic.main.fragment_pannel_emoji.*

class EmojiPanelFragment : BaseFragment() {
    var onEmojiSelected: (String) -> Unit = {}
    // Kept newest first and capped at seven entries, so it fills exactly one grid row.
    private var recentEmojis = mutableListOf<Emoji>()
    private var recentChanged = false

    override fun getLayoutId(): Int = R.layout.fragment_pannel_emoji

    override fun getPageName(): String = "EmojiPanelFragment"

    override fun onViewReady(savedInstanceState: Bundle?) {
        rv_emoji.layoutManager = GridLayoutManager(requireContext(), 7)
        // Any failure to read or parse the stored JSON leaves the recent list empty, so the panel
        // shows only the all-emoji section.
        runCatching {
            val recentEmojiJson = KVPrefs.getString("KEY_RECENT_EMOJI", "[]")
            val historyEmojis = Gson().fromJson<List<Emoji>>(
                recentEmojiJson,
                object : TypeToken<List<Emoji>>() {}.type
            )
            recentEmojis.clear()
            // Stored lists longer than one row are cut to their first seven entries; for example,
            // ten saved entries load as the first seven.
            if (historyEmojis.size > 7) {
                recentEmojis.addAll(historyEmojis.subList(0, 7))
            } else {
                recentEmojis.addAll(historyEmojis)
            }
        }.onFailure {
            recentEmojis.clear()
        }
        val adapter = EmojiAdapter(requireContext())
        populateAdapter(adapter)
        // The footer adds 50dp of empty space after the final emoji row.
        val view = View(requireContext())
        view.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(50))
        adapter.addFooterView(view)
        rv_emoji.adapter = adapter
        Log.i("TAG", "onInit: adapterSize = ${rv_emoji.adapter?.itemCount}")
        adapter.onEmojiClick = { emoji ->
            onEmojiSelected(emoji.getUnicode())
            addToRecent(emoji)
        }
        // Title rows (view type 1) span the whole 7-column row
        adapter.setSpanSizeLookup { _, position ->
            if (adapter.getItemViewType(position) == 1) 7 else 1
        }
    }

    // Builds the whole list in order: the recent title and recent items when any exist, then the
    // all-emoji title, then every emoji from DefaultEmojiCategory. Each branch begins with
    // setNewData before the addData calls append.
    private fun populateAdapter(adapter: EmojiAdapter) {
        if (recentEmojis.isEmpty()) {
            val allEmojis = mutableListOf<MultiItemEntity>()
            allEmojis.add(EmojiTitleItem(getString(R.string.all_emoji)))
            adapter.setNewData(allEmojis)
        } else {
            val recentEmojiEntity = mutableListOf<MultiItemEntity>()
            recentEmojiEntity.add(EmojiTitleItem(getString(R.string.recent_use)))
            adapter.setNewData(recentEmojiEntity)
            adapter.addData(recentEmojis.map {
                EmojiItem(it)
            })
            adapter.addData(EmojiTitleItem(getString(R.string.all_emoji)))
        }
        adapter.addData(DefaultEmojiCategory().getEmojis().map { EmojiItem(it) }.toList())
    }

    private fun addToRecent(emoji: Emoji) {
        // Entries match on getUnicode(). An emoji already in the list is not moved to the front and does
        // not set recentChanged.
        recentEmojis.find { emoji.getUnicode() == it.getUnicode() }?.let {
            return
        }
        recentChanged = true
        recentEmojis.add(0, emoji)
        // Adding an eighth emoji drops the oldest one, which keeps seven before the list is saved.
        if (recentEmojis.size > 7) {
            recentEmojis = recentEmojis.subList(0, 7)
            KVPrefs.putString(
                "KEY_RECENT_EMOJI",
                Gson().toJson(recentEmojis.subList(0, 7))
            )
        } else {
            KVPrefs.putString(
                "KEY_RECENT_EMOJI",
                Gson().toJson(recentEmojis)
            )
        }
    }

    // Does nothing unless a new emoji was added since the last rebuild.
    fun refreshRecentEmojis() {
        if (recentChanged) {
            populateAdapter(rv_emoji.adapter as EmojiAdapter)
            recentChanged = false
        }

    }

    override fun onResume() {
        super.onResume()
        Log.i("TAG", "onInit: adapterSize = ${rv_emoji.adapter?.itemCount}")
    }
}
