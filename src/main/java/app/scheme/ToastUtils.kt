package app.scheme

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.valtemex.melody.MainApplication

/**
 * Short toasts that need no page: shown with the application context on the main thread, from
 * whatever thread calls. An empty text shows nothing.
 */
object ToastUtils {

    fun show(text: CharSequence?) {
        if (text.isNullOrEmpty()) {
            return
        }
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(MainApplication.getApplicationInstance(), text, Toast.LENGTH_SHORT).show()
        }
    }
}
