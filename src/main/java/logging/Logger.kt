package logging

import android.util.Log

/** Writes the app's messages to Android's log. */
object Logger {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
