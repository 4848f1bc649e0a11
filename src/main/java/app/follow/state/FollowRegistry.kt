/*
 * Keeps every attached FollowButton of the same user id in step and passes status changes on to
 * per-user lambdas. registerButton stores a weak reference to each attached button under its
 * userId and gives it a StatusCallback; an unattached button is registered later by
 * ButtonAttachListener. Once the button is attached, a ButtonDetachListener unregisters it on
 * detach. When a button reports a status, its StatusCallback copies that status to another button
 * of the same user and then runs callbacksByUser for that id. Button and callback state lives in
 * two maps keyed by user id, and no entry is ever added for user id 0.
 */
package app.follow.state

import android.view.View
import androidx.core.view.ViewCompat
import com.valtemex.melody.ui.user.follow.FollowButton
import java.lang.ref.WeakReference

object FollowRegistry {
    /**
     * 用户按钮管理
     */
    val buttonsByUser = HashMap<Long, ArrayList<WeakReference<FollowButton>>>()

    class StatusCallback(val button: FollowButton) : StatusListener {
        // Equality and hash depend only on the identity of button, so a fresh StatusCallback built
        // for the same button equals the one added at registration. That fresh instance is what
        // unregisterButton hands to removeStateCallback.
        override fun equals(other: Any?) = other is StatusCallback && other.button === button
        override fun hashCode() = System.identityHashCode(button)

        override fun onStatusChanged(status: Int) {
            // 同步同一用户下另一个状态不同的按钮
            val oButton = buttonsByUser[button.userId]?.firstOrNull {
                it.get() != button && it.get()?.userId == button.userId && it.get()?.status != status
            }?.get()
            oButton?.let {
                it.status = status
            }
            callbacksByUser[button.userId]?.forEach {
                it(status)
            }
        }
    }


    /**
     * Lambdas per user id. They run on each status change from a registered button of that user,
     * or through notifyCallbacks. Keys are never removed; clearCallbacks only empties a list.
     */
    val callbacksByUser = HashMap<Long, ArrayList<(status: Int) -> Unit>>()
    fun addCallback(userId: Long, onChange: (status: Int) -> Unit) {
        if (userId == 0L) return
        if (callbacksByUser[userId] == null) {
            callbacksByUser[userId] = arrayListOf()
        }
        callbacksByUser[userId]?.apply {
            // Removing first keeps a lambda instance from being listed twice and moves it to the
            // end, so it runs after the others.
            remove(onChange)
            add(onChange)
        }
    }

    /**
     * Runs the user's lambdas directly, without touching any button.
     */
    fun notifyCallbacks(status: Int, userId: Long) {
        callbacksByUser[userId]?.forEach { it(status) }
    }


    /**
     * 注册要管理状态的按钮
     */
    fun registerButton(followButton: FollowButton) {
        // An attached button with a nonzero userId is stored at once. An unattached one is left to
        // ButtonAttachListener, which reads userId at attach time. Registering the same attached
        // button twice stores two references and adds two detach listeners.
        if (ViewCompat.isAttachedToWindow(followButton)) {
            if (followButton.userId != 0L) {
                if (buttonsByUser[followButton.userId] == null) {
                    buttonsByUser[followButton.userId] = arrayListOf()
                }
                buttonsByUser[followButton.userId]?.add(WeakReference(followButton))
                followButton.addStateCallback(StatusCallback(followButton))
            }
        } else {
            followButton.addOnAttachStateChangeListener(ButtonAttachListener(followButton, followButton))
        }

        // If the button is unattached, any reference left from an earlier registration of it is
        // dropped. If it is attached, removal is arranged for detach, even when userId is 0.
        if (!ViewCompat.isAttachedToWindow(followButton)) {
            unregisterButton(followButton)
        } else {
            followButton.addOnAttachStateChangeListener(ButtonDetachListener(followButton, followButton))
        }

    }


    /**
     * Shared listener that unregisterButton also strips from every button it unregisters.
     */
    var statusListener: StatusListener? = null

    private fun unregisterButton(button: FollowButton) {
        if (button.userId == 0L) return
        if (buttonsByUser[button.userId] == null) {
            buttonsByUser[button.userId] = arrayListOf()
        }
        val weakRef = buttonsByUser[button.userId]
            ?.firstOrNull {
                // Matches by equality with the button. If nothing matches, remove(null) leaves the
                // list unchanged.
                it.get() == button
            }
        buttonsByUser[button.userId]?.remove(weakRef)
        button.removeStateCallback(StatusCallback(button))
        statusListener?.let {
            button.removeStateCallback(it)
        }
    }

    class ButtonAttachListener(private val attachedView: View, private val button: FollowButton) :
        View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // Removes itself first so registration happens only on the first attach. With userId 0
            // nothing is registered and no detach listener is added.
            attachedView.removeOnAttachStateChangeListener(this)
            if (button.userId == 0L) return
            if (buttonsByUser[button.userId] == null) {
                buttonsByUser[button.userId] = arrayListOf()
            }
            buttonsByUser[button.userId]?.add(WeakReference(button))
            button.addStateCallback(StatusCallback(button))
            attachedView.addOnAttachStateChangeListener(ButtonDetachListener(attachedView, button))
        }

        override fun onViewDetachedFromWindow(v: View) {}
    }

    class ButtonDetachListener(private val attachedView: View, private val button: FollowButton) :
        View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
        }

        override fun onViewDetachedFromWindow(v: View) {
            // One-shot: after detaching, the button is tracked again only if registerButton is
            // called for it anew.
            attachedView.removeOnAttachStateChangeListener(this)
            unregisterButton(button)
        }
    }

    fun clearCallbacks(userId: Long) {
        // Empties the list but keeps the key, so later addCallback calls reuse it.
        callbacksByUser[userId]?.clear()
    }
}
