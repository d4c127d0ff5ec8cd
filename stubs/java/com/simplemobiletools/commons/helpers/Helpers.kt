// Stand-in for Simple Mobile Tools' commons library (not served here): thread helper.
package com.simplemobiletools.commons.helpers

import android.os.Looper

/** Runs the callback off the main thread: on a new thread when called from it, else in place. */
fun ensureBackgroundThread(callback: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Thread { callback() }.start()
    } else {
        callback()
    }
}
