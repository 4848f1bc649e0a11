/*
 * Lets the user edit the blocked words of one space, whose id comes from the fragment arguments.
 * onViewReady sets up the title bar save button and the input watcher first, then observes and
 * loads the word list. The loaded text is stored in lastWords, and the watcher compares the input
 * against it to enable or dim the save button. Saving runs the update on a main-thread scope
 * created on demand, then shows a toast and finishes the host activity on success; the scope is
 * cancelled when the view is destroyed.
 */
package belvania.blockletter

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.detail.net.DetailViewModel
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.RequestException
import com.valtemex.melody.ui.common.CommonActivity
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.weiget.TitleBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class BelvaNiaBlockLetterFragment : BaseFragment() {

    // Only the creation of the lazy delegate is guarded; the fallback instantiates the model directly
    private val viewModel: Lazy<DetailViewModel> = try {
        lazy { ViewModelProvider(this).get(DetailViewModel::class.java) }
    } catch (e: Throwable) {
        e.printStackTrace()
        lazy { DetailViewModel::class.java.newInstance() }
    }
    /**
     * The first read creates the model through the provider scoped to this fragment.
     */
    val blockViewModel: DetailViewModel
        get() = viewModel.value

    var spaceId = 0L
    /**
     * Holds the joined text from the last load; saving is enabled only while the input differs
     * from it.
     */
    var lastWords = ""
    var saveView: TextView? = null
    var changed = false
    private var saveScope: CoroutineScope? = null

    private fun observeBlockedWords() {
        blockViewModel.blockedWords.observeState(this) {
            onSuccess { data ->
                val wordBuilder = StringBuilder()
                // A null data or list leaves the builder empty, so the input is cleared.
                data?.list?.let { it ->
                    it.forEachIndexed { index, word ->
                        wordBuilder.append(word)
                        // The separator goes only between items, so [a, b, c] becomes a，b，c with
                        // two full-width commas.
                        if (index != data!!.list!!.size - 1) {
                            wordBuilder.append("，")
                        }
                    }
                }
                // This is assigned before setText, so the watcher that setText fires finds the two
                // texts equal and keeps saving disabled.
                lastWords = wordBuilder.toString()
                requireView().findViewById<EditText>(com.valtemex.melody.R.id.et_input)
                    .setText(wordBuilder.toString())
            }
            onError {
                showErrorToast(it)
            }
        }
        blockViewModel.loadBlockedWords(spaceId)
    }

    private fun initViews() {
        (activity as? CommonActivity)?.let {
            (it.findViewById<TitleBar>(com.valtemex.melody.R.id.title_bar)
                .findCachedView(com.valtemex.melody.R.id.tv_invite_state) as TextView).visibility = View.VISIBLE
            (it.findViewById<TitleBar>(com.valtemex.melody.R.id.title_bar)
                .findCachedView(com.valtemex.melody.R.id.tv_invite_state) as TextView).text =
                it.getString(R.string.save_change)
            (it.findViewById<TitleBar>(com.valtemex.melody.R.id.title_bar)
                .findCachedView(com.valtemex.melody.R.id.tv_invite_state) as TextView).textSize = 14f
            (it.findViewById<TitleBar>(com.valtemex.melody.R.id.title_bar)
                .findCachedView(com.valtemex.melody.R.id.tv_invite_state) as TextView)
                .setTextColor(it.resources.getColor(R.color.home_color_694bff))
            (it.findViewById<TitleBar>(com.valtemex.melody.R.id.title_bar)
                .findCachedView(com.valtemex.melody.R.id.tv_invite_state) as TextView).alpha = 0.5f
            (it.findViewById<TitleBar>(com.valtemex.melody.R.id.title_bar)
                .findCachedView(com.valtemex.melody.R.id.tv_invite_state) as TextView).isClickable = false
            // Kept so the watcher and click listener can reach the button; it stays null when the
            // host is not a CommonActivity, and then both do nothing.
            saveView = it.findViewById<TitleBar>(com.valtemex.melody.R.id.title_bar)
                .findCachedView(com.valtemex.melody.R.id.tv_invite_state) as TextView
        }
        requireView().findViewById<EditText>(com.valtemex.melody.R.id.et_input).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Because the input is compared with lastWords, reverting an edit back to the
                // loaded text disables saving again.
                if (s.toString() == lastWords) {
                    saveView?.alpha = 0.5f
                    saveView?.isClickable = false
                } else {
                    saveView?.alpha = 1f
                    saveView?.isClickable = true
                }
            }
        })
        // The scope is created on the first click and reused by later clicks until onDestroyView
        // cancels it.
        saveView?.setOnSingleClickListener {
            (saveScope ?: CoroutineScope(Dispatchers.Main).also { saveScope = it }).launch {
                // Any exception from the update becomes a null response, which takes the error
                // branch with that exception.
                val result = runCatching {
                    blockViewModel.updateBlockedWord(
                        spaceId, requireView().findViewById<EditText>(com.valtemex.melody.R.id.et_input).text.toString()
                    )
                }.onFailure { it.printStackTrace() }
                // Throws if the scope was cancelled during the update, so no toast or finish runs
                // after the view is gone.
                ensureActive()
                val resp = result.getOrNull()
                if (resp?.isSuccess == true) {
                    showToast(getString(R.string.save_change_success))
                    finishHostActivity()
                } else {
                    // Prefers the response's own exception; when the call itself threw, that
                    // throwable's message is wrapped in a RequestException.
                    showErrorToast(resp?.exception ?: result.exceptionOrNull()?.let { RequestException(it.message) })
                }
            }
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Without arguments nothing is set up: the views are not configured and nothing is loaded.
        arguments?.let {
            spaceId = it.getLong("key_space_id")
            initViews()
            observeBlockedWords()
        }
    }

    override fun getLayoutId() = R.layout.fragment_public_space_block_letter

    override fun getPageName() = "BelvaNiaBlockLetterFragment"

    override fun onDestroyView() {
        // Cancelling stops a pending save from touching the destroyed view; nulling the field lets
        // a later view create a fresh scope.
        saveScope?.cancel()
        saveScope = null
        super.onDestroyView()
    }
}
