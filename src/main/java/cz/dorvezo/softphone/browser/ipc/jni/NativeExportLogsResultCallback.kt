package cz.dorvezo.softphone.browser.ipc.jni

/** Receives the page's exported log, or null when the page gave none. */
fun interface NativeExportLogsResultCallback {
    /**
     * A fun interface, so a lambda can serve as the callback.
     */
    fun onResult(log: String?)
}
